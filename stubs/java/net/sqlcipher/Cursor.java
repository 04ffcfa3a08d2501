/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor. Rows come from the plain
 * android.database.sqlite database that the SQLiteDatabase stand-in hands on to: nothing is
 * encrypted.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
