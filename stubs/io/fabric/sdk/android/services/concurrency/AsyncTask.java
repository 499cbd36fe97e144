// Stand-in for Fabric's AsyncTask (not served): a(Params...) runs in the background and a(Result)
// after it on the main thread, handed on to android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> {

    private final android.os.AsyncTask<Params, Progress, Result> mTask = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return a(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            a(result);
        }
    };

    protected abstract Result a(Params... params);

    protected void a(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        mTask.execute(params);
        return this;
    }
}
