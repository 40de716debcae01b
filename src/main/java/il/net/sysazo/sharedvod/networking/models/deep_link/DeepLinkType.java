package il.net.sysazo.sharedvod.networking.models.deep_link;

/**
 * What a deep link opens: an editorial (isEditorial=1) or a node.
 */
public enum DeepLinkType {
    EDITORIAL,
    NODE
}
