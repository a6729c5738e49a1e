/*
 * Single callback that is given a transaction number string on click.
 */
package net.zensanix.repo;

public interface TextListener {
    void onTransactionNumberClicked(String str);
}
