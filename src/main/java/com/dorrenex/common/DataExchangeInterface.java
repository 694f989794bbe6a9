/*
 * Callbacks for a finished or failed data exchange, each tagged with its request type.
 */
package com.dorrenex.common;

public interface DataExchangeInterface {
	void dataExchangeFinish(String jsonStr, DataExchangeManager.RequestType requestType);
	void dataExchangeFailed(String errorMessage, DataExchangeManager.RequestType requestType);
}
