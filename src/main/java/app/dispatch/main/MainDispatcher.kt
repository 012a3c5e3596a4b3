package app.dispatch.main

import V1.h0_2

/**
 * Because the class is sealed, its subclasses must be declared in this package and module.
 */
internal sealed class MainDispatcher : h0_2()
