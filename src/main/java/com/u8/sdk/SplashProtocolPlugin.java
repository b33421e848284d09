/*
 * Implements ISplashProtocol by starting SplashProtocol with the SDK context and, on Accept,
 * forwarding to U8SDK.onSplashProtocolResult.
 */
package com.u8.sdk;

public class SplashProtocolPlugin implements ISplashProtocol {

	@Override
	public void openProtocol() {
		SplashProtocol.getInstance().start(U8SDK.getInstance().getContext(), new ProtocolResult(){
			@Override
			public void Accept() {
				U8SDK.getInstance().onSplashProtocolResult();
			}
		});
	}
}
