package sales.demo.changepic.struct;

import java.io.Serializable;

/**
 * <p>Decoration list model: one decoration (a set of pictures) of a demo key.</p>
 *         <ul>
 *              <li>{@link #pid} decoration id, passed back to fetch its pictures</li>
 *              <li>{@link #name} name shown in the list dialog</li>
 *         </ul>
 */
public class picListModel implements Serializable {

	private long pid;
	private String name;

	/**
	 * Leaves pid at 0 and name null until the setters run.
	 */
	public picListModel() {
		super();
	}

	/**
	 * pid is the value getPic sends back to fetch this decoration's pictures.
	 */
	public picListModel(long pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
