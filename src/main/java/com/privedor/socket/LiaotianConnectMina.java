/*
 * Declares an empty class with no fields or methods.
 */
package com.privedor.socket;

public class LiaotianConnectMina {
}
