/*
 * Empty class with no fields or methods.
 */
package cn.dalvotor.sdk.entry;

public class Login {
}
