package push;

public interface RequestCallback extends ResponseCallback {

}
