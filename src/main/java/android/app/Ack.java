package android.app;

import java.io.Serializable;

/**
 * The record the backend's task answer carries (serialized, Base64); TaskService keeps it in a file named for its v.
 */
public class Ack implements Serializable {
    /**
     * Kept at 1 so that stored records still deserialize after fields are added.
     */
    private static final long serialVersionUID = 1L;

    public int v;
}
