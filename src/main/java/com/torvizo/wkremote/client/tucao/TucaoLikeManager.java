/*
 * Holds a lazily created singleton with a set of liked reply ids and a changed flag, both public
 * and assigned from outside.
 */
package com.torvizo.wkremote.client.tucao;

import java.util.Set;

/**
 * The replies this phone liked on the comment screen; TucaoCommentActivity loads and saves the
 * set, and changed tells it a save is due.
 */
public final class TucaoLikeManager {
    private static TucaoLikeManager instance;
    public Set<String> likedIds;
    public boolean changed;

    public static synchronized TucaoLikeManager getInstance() {
        if (instance == null) {
            instance = new TucaoLikeManager();
        }
        return instance;
    }

    public boolean isLiked(String commentId) {
        // A null set, as before any load, counts as nothing liked rather than throwing.
        return likedIds != null && likedIds.contains(commentId);
    }
}
