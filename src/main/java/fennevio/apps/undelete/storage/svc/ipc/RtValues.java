package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface RtValues extends BinderHolder {

	int size();

	int count();

	int getType(int column_index);

    int getColumnCount();

	String[] getNames();

	boolean isClosed();

    boolean isBeforeFirst();

    boolean isAfterLast();

    boolean isDirty();

	boolean isValid();

	boolean isEmpty();

	boolean isFirst();

	boolean isLast();

	boolean isEmptyRow();

	boolean isNull(int column_index);

	boolean isValueSet(int column_index);

	boolean isNullAt(int column_index);

	String getString(int column_index);

	byte[] getBytes(int column_index);

	long getLong(int column_index);

	double getDouble(int column_index);

	int getInt(int column_index);

	String getNameAt(int column_index);

	int indexOfName(String column_name);

	void close();
}
