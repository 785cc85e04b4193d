/*
 * Picks the handler for a scanned code. It tries the photo-share handler first, then the
 * person-page handler, and returns null when neither accepts the result. One overload takes an
 * already parsed result; the other parses a raw ZXing Result first, then runs the same selection.
 */
package com.netease.pangu.tysite.qr.result;

import android.support.annotation.Nullable;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.netease.pangu.tysite.qr.ScanActivity;

public class ResultHandlerFactory {
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private ResultHandlerFactory() {
		
	}

	@Nullable
	public static ResultHandler makeResultHandler(ScanActivity activity,ParsedResult result) {
		// Order matters: a result both handlers would accept goes to the photo-share handler.
		ResultHandler resultHandler = GamePhotoShareResultHandler.generateFromUrl(activity,result);
		if (resultHandler == null) {
			resultHandler = PersonPageResultHandler.generate(activity,result);
			if (resultHandler==null) {
                return null;
			}
		}
		return resultHandler;
	}
	
	@Nullable
	public static ResultHandler makeResultHandler(ScanActivity activity,Result rawResult) {
		// ZXing's ResultParser turns the raw decoded text into a typed ParsedResult before the
		// same selection runs.
		ParsedResult result = parseResult(rawResult);
		ResultHandler resultHandler = GamePhotoShareResultHandler.generateFromUrl(activity,result);		
		if (resultHandler == null) {
			resultHandler = PersonPageResultHandler.generate(activity,result);
			if (resultHandler==null) {
                return null;
			}
		}
		return resultHandler;
	}


	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
	

}
