package co.midalor.sdk;

public interface RaveCompletionListener {
    /**
     * @param exception null on success
     */
    void onComplete(RaveException exception);
}
