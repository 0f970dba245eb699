// Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served here): the answer of a FinalHttp post.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
