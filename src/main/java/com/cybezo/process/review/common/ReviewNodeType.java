package com.cybezo.process.review.common;

/**
 * The kind of a node in a review process. The ordinal is the server's node type code (1 commit
 * files, 2 single reviewer, 3 every reviewer), so callers compare node.type with ordinal.
 */
public enum ReviewNodeType {
    Unknow,
    Commit,
    Single,
    Multiple
}
