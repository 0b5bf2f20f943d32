/*
 * Declares GenresFragment as an empty class with no fields or methods.
 */
package org.fenbelix.fragments.streaming;

public class GenresFragment {

}
