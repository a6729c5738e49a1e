/*
 * Holds a half-open window [start, end) over a StringBuffer and parses it by moving start forward
 * as text is read. Each scan returns a new range over the same buffer and advances this one, so
 * callers can chain scans on one cursor. betweenChars also rewrites the shared buffer in place.
 */
package com.app.operation;

import com.app.core.LongChecks;

public final class TextRange
{
	/**
	 * ポインタ。始点位置（先頭文字位置）
	 */
	int start = 0;

	/**
	 * ポインタ。終点位置（末尾文字の次）
	 */
	int end = 0;

	/**
	 * 範囲が参照する文字列バッファ。
	 */
	StringBuffer buffer;

	/**
	 * 位置情報。コピー時に引き継がれます。
	 */
	int mark = 0;

	public TextRange()
	{
	}

	/**
	 * コンストラクタ。
	 * 文字列を保持するバッファと範囲を参照する始点と終点を割り当てます。
	 */
	public TextRange(String s)
	{
		buffer = new StringBuffer(s);
		end = s.length();
	}

	/**
	 * The buffer object is shared, not copied, so edits made through one range show in every copy.
	 */
	public TextRange(TextRange r)
	{
		start = r.start;
		end = r.end;
		mark = r.mark;
		buffer = r.buffer;
	}

	/**
	 * left_stopper と対応する right_stopper の間の範囲を返します。両方とも stoppers 文字自身を含みません。
	 *
	 * 区間の中に left_stopper があれば、対応する right_stopper までカウントされます。
	 * 区間の内容はバッファ上で1文字前へ詰められ、その直後の位置には left_stopper が書き込まれます。
	 * 呼び出し後、start はその位置を指します。
	 *
	 * 最後まで見つからなかったら、start, end = 0 とします。
	 */
	public final TextRange betweenChars(char left_stopper,char right_stopper)
	{
		int start_top, start_root, parens_level ;
		TextRange m = new TextRange(this);
		char ch ;

		start_top = 0;
		parens_level = 0;

		// The nesting counter skips inner pairs, and start_top keeps only the position just after
		// the first left_stopper.
		for (start_root = start ; ; ++start_root) {
			if (start_root >= end) {
				// 見つからなかった
				start_root = 0;
				break;
			}
			if ((ch=buffer.charAt(start_root)) == left_stopper) {
				++ parens_level;
				if (start_top == 0) start_top = start_root+1;
			} else if (ch == right_stopper && parens_level>0)
				if (-- parens_level==0) break;
		}

		// For "a(bc)d" with start 0, the match ends at 4, "bc" shifts to 1..2 and '(' is written
		// at 3, giving "abc()d"; m is [1,3) and start becomes 3.
		if (start_root != 0) {
			StringBuffer b = this.buffer;
			// 区間の内容を1文字前へ詰める
			int count = start_root - start_top;
			int len = b.length();
			if (count > len) count = len;
			for (int i = 0; i < count; i++)
				b.setCharAt(start_top - 1 + i, b.charAt(start_top + i));
			start_top --;
			start_root --;
			b.setCharAt(start_root,left_stopper);
			m.start = start_top;
			m.end = start_root;
			start = start_root ;
		} else 	start = end = 0;

		return m;
	}

	/**
	 * ch が見つかるまでの文字列を返します。ch自身は含まれません。
	 *
	 * 最後まで見つからなかったら、残りの範囲全体を返し、start は end まで進みます。
	 */
	public final TextRange untilChar(char ch)
	{
		TextRange m = new TextRange(this);
		int i = start;

		while (i < end) {
			if (buffer.charAt(i) == ch) break;
			i ++;
		}

		// start stops on ch itself, not after it, so the caller must skip ch before scanning
		// again.
		m.end = i;
		start = m.end;
		return m;
	}

	/**
	 * トークンを検索して、見つかった場合は start をトークンの直後へ進めます。
	 * 結果コードを返します。トークンが空なら -18、見つからなければ -17 です。
	 */
	public final long findText(TextRange t)
	{
		int token_root;
		long rc;

		if (t.isEmpty())
			rc = -18L;
		else
			rc = 0L;

		if (LongChecks.isNonNegative(rc)) {
			String haystack = buffer.substring(0, end);
			String needle = t.buffer.substring(t.start, t.end);
			// The haystack is cut at end so matches stay inside the range; finding "=" in
			// "key=val" from 0 sets start to 4.
			token_root = haystack.indexOf(needle, start);

			if (token_root < 0 || token_root >= end)
				return -17L;

			start = token_root ;
			start += t.length();
		}
		return rc;
	}

	public final boolean isEmpty()
	{
		return (start==end);
	}

	/**
	 * Returns null when there is no buffer or when start is at or past the buffer length.
	 */
	public final char[] toChars() {
		if (buffer!=null)
			if (buffer.length()>start)
				return buffer.toString().substring(start,end).toCharArray();
		return null;
	}

	public final int length() {
		return end - start;
	}

	/**
	 * Returns an absolute buffer index, not an offset from start, or -1.
	 */
	final int indexOf3(char targetchar) {
		for (int idx=start; idx<end; idx++)
			if (buffer.charAt(idx)==targetchar)
				return idx;
		return -1;
	}

	final void reportError(String msgString)
	{
		int len = length();
		String str = "";
		if (len>0) str = String.valueOf(this.toChars(),0,len);
		// Only the first "%s" is replaced by the range text; without one, the text is appended.
		int tagIdx = msgString.indexOf( "%s" );
		if (tagIdx != -1 ) {
			msgString = msgString.substring(0, tagIdx )
			+ str +
			msgString.substring( tagIdx + 2 );
		} else
			msgString = msgString + str;
		ResultTrace.log( 1, msgString );
	}

}
