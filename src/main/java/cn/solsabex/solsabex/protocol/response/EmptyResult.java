/*
 * Serves as the reply type for calls whose body carries no fields to keep.
 */
package cn.solsabex.solsabex.protocol.response;

public class EmptyResult {
}
