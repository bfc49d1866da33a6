package com.norvavik.slate;

/**
 * Adds no members; all behavior comes from b.g.d.b_2.
 */
public class GenericFileProvider extends b.g.d.b_2 {
}
