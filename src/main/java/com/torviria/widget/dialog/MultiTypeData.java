/*
 * An empty class with no fields or methods; it adds no behavior.
 */
package com.torviria.widget.dialog;

public class MultiTypeData {
}
