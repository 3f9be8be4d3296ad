/*
 * Empty abstract class with no members or behaviour.
 */
package io.weldero.mobile.core.utils;

    public abstract class EmptyUtils {
        }
