/*
 * Holds a list of bindings, at most one entry per party when it is built through setStatus, and
 * changes their status locally. bind and unBind update the status of one party and raise change.
 */
package com.telvovex.data.response;

import com.telvovex.data.IdentityBindingInfoData;
import com.telvovex.data.IdentityBindingInfoData.BindingStatus;
import com.telvovex.data.common.ThirdPartyFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's third-party bindings. bind and unBind mark a party locally and set change, which
 * LoginUserBindingInfo reports.
 */
public class UserBindingInfoResonseData {
    public List<IdentityBindingInfoData> bindings = new ArrayList<IdentityBindingInfoData>();
    /**
     * Starts true and is transient, so Java serialization leaves it out and a restored object
     * starts at false.
     */
    public transient boolean change = true;

    public void bind(ThirdPartyFlag flag) {
        setStatus(flag, BindingStatus.BINDING);
    }

    public void unBind(ThirdPartyFlag flag) {
        setStatus(flag, BindingStatus.NO_BINDING);
    }

    private void setStatus(ThirdPartyFlag flag, BindingStatus status) {
        IdentityBindingInfoData binding = null;
        // The loop does not break, so if the list holds two entries for one type, the last one is
        // updated.
        for (IdentityBindingInfoData each : bindings) {
            if (each.type == flag.ordinal()) {
                binding = each;
            }
        }
        // A party not yet in the list gets a new entry appended, so unBind on an unknown party
        // records it as NO_BINDING.
        if (binding == null) {
            binding = new IdentityBindingInfoData();
            binding.type = flag.ordinal();
            bindings.add(binding);
        }
        binding.status = status.ordinal();
        change = true;
    }
}
