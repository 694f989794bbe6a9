/*
 * Empty class that several entity types in this package extend.
 */
package com.dorrenex.entity;

public class BaseEntity {
}
