package app.camera.list2;

/**
 * リモートコントロールの動作内容を保持するためのクラス。
 */
public class OperationHolder
{
	/**
	 * 動作を識別するためのEnum。
	 */
	public enum Operation
	{
		loNone(0),			//なし
		loPtz(1),			//首振り
		loVoice(2),			//音声設定
		loDevice(3),		//端末設定
		loDisplaySize(4);	//表示サイズ

		/**
		 * The argument is not stored. ordinal() gives the same 0 to 4 in declaration order.
		 */
		Operation(int value)
		{
		}
	}

	/** 現時点での動作。 */
	private Operation operation = Operation.loNone;

	/**
	 * 現時点での動作を返す。
	 * @return 動作。
	 */
	public Operation getOperation()
	{
		return this.operation;
	}

	/**
	 * リモートコントロールの動作を指定する。
	 * @param value 動作。
	 */
	public void setOperation(Operation value)
	{
		operation = value;
	}

}
