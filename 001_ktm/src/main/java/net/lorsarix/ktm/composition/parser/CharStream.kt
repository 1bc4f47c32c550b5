package net.lorsarix.ktm.composition.parser

/**
 * The characters a template is read from: [java.io.Reader.read] gives the next char, or -1 at the end.
 */
internal typealias CharStream = java.io.Reader
