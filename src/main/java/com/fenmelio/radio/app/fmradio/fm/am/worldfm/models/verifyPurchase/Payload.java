package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.verifyPurchase;

/**
 * Payload type of SendPurchaseToken. The reply of getpurchaseReceipt/ is
 * ignored by its caller (SubscribeActivity), so no member of it is read.
 */
public class Payload {

}
