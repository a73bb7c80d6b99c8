// Stand-in for the platform's sign-in result that Yueyou reads: a numeric uid and token, pasted
// unquoted into JSON.
package com.dalsabex;

public class RhToken {

    private final long dalsaBexUid;
    private final long token;

    public RhToken(long dalsaBexUid, long token) {
        this.dalsaBexUid = dalsaBexUid;
        this.token = token;
    }

    public long getDalsaBexUid() {
        return dalsaBexUid;
    }

    public long getToken() {
        return token;
    }
}
