/*
 * Declares a final class that has no fields, constructors or methods of its own.
 */
package cn.com.do1.query;

public final class Manifest {
}
