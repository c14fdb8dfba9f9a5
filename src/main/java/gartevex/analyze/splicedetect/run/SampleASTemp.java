/*
 * Declares an empty public class with no fields or methods.
 */
package gartevex.analyze.splicedetect.run;

public class SampleASTemp {
}
