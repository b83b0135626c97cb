package com.renbetia.cherripik.common.listener;

import org.ksoap2.serialization.SoapObject;

/** Receives the answer of a web-service call made through HttpClient; code -1 when it failed. */
public interface MacroHttpListener {
    void responseReceived(int requestId, SoapObject response, int responseCode);
}
