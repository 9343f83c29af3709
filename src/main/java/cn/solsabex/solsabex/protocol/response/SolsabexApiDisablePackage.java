/*
 * An empty type with no fields or methods, so its instances carry no data.
 */
package cn.solsabex.solsabex.protocol.response;

public class SolsabexApiDisablePackage {
}
