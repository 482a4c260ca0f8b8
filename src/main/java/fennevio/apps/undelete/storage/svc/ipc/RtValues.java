package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

/**
 * Cursor-like view of tabular results reached through a runtime binder. It offers navigation
 * through the move and is methods over a row position, typed column reads by index, column-name
 * lookup with indexOfName, and close to release it.
 */
public interface RtValues extends BinderHolder {

	int size();

	int getPosition();

	int getInt(int column_index);

    int getColumnCount();

	String[] getNames();

	boolean moveToFirst();

    boolean isAfterLast();

    boolean isBeforeFirst();

    boolean moveToNext();

	boolean moveToPrevious();

	boolean moveToLast();

	boolean isLast();

	boolean isClosed();

	boolean isFirst();

	boolean moveToPosition(int position);

	boolean isNull(int column_index);

	boolean move(int offset);

	String getString(int column_index);

	byte[] getBytes(int column_index);

	long getLong(int column_index);

	double getDouble(int column_index);

	int getType(int column_index);

	String getNameAt(int column_index);

	int indexOfName(String column_name);

	void close();
}
