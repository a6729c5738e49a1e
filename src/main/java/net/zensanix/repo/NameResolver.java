/*
 * Resolves one string to a RowType through its single method.
 */
package net.zensanix.repo;

import net.zensanix.RowType;

public interface NameResolver {
    RowType resolveRowType(String str);
}
