/*
 * Declares an empty marker interface with no methods.
 */
package com.zalvinor;

interface Storable {
}
