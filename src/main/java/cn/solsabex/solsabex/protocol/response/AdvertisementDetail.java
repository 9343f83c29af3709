/*
 * Declares an empty response type that has no fields.
 */
package cn.solsabex.solsabex.protocol.response;

public class AdvertisementDetail {
}
