/*
 * Stand-in for the AWS SDK's repackaged gson LinkedTreeMap (see Gson in this folder): an
 * insertion-ordered map, as gson's own one is.
 */
package com.amazonaws.com.google.gson.internal;

import java.util.LinkedHashMap;

public class LinkedTreeMap<K, V> extends LinkedHashMap<K, V> {
}
