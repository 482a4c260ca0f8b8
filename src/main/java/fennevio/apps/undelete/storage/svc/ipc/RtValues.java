package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface RtValues extends BinderHolder {

	int size();

	int count();

	int getFlag(int column_index);

    int intCount();

	String[] getNames();

	boolean isClosed();

    boolean isReady();

    boolean isFilled();

    boolean isDirty();

	boolean isValid();

	boolean isEmpty();

	boolean isComplete();

	boolean isFrozen();

	boolean isNullable();

	boolean hasValue(int column_index);

	boolean isPresent(int column_index);

	boolean isNullAt(int column_index);

	String getString(int column_index);

	byte[] getBytes(int column_index);

	long getLong(int column_index);

	double getDouble(int column_index);

	int getInt(int column_index);

	String getNameAt(int column_index);

	int indexOfName(String column_name);

	void close2();
}
