package org.eclipse.chemclipse.support.literature;

/**
 * A literature reference, e.g. as an RIS record or a link.
 */
public record LiteratureReference(String content) {

}
