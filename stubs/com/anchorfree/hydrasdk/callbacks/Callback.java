/* Stand-in for the Hydra VPN SDK's result callback (see HydraSdk). */
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface Callback<T> {

    void success(T response);

    void failure(HydraException e);
}
