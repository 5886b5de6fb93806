/*
 * Holds a file's name, its size as display text and its link.
 */
package nl.norrotra.fund.models

data class Document(val fileName: String, val friendlyFileSize: String, val href: String)
