package com.fr.stable.script;

/**
 * A node that holds no operator: a literal, a name or a cell reference.
 */
public abstract class Atom extends Node {
}
