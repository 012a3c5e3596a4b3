/*
 * Empty public class; it adds no fields or methods.
 */
package com.torviria.widget.dialog;

public class VigourDialogBuilder {
}
