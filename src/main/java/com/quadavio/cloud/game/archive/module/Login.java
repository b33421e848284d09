/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadavio.cloud.game.archive.module;

public class Login {
}
