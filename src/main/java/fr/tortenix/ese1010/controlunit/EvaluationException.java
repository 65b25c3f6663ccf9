/*
 * Checked exception that only carries a message, passed unchanged to Exception.
 */
package fr.tortenix.ese1010.controlunit;

public class EvaluationException extends Exception {
    private static final long serialVersionUID = 1312468529073573887L;

    public EvaluationException(String s) {
        super(s);
    }
}
