/*
 * Declares an empty package-private class with no members or behaviour.
 */
package me.myfont.fontsdk.util;

class Placeholder {}
