/*
 * Plain holder for one row of the ThreadInfo table. It carries an int id and a String tag that
 * ThreadInfoDao uses together as a lookup key, a uri, and start, end and finished longs.
 */
package me.myfont.fontsdk.db;

public class ThreadInfo {

	private int id;
	private String tag;
	private String uri;
	
	/**
	 * Stored as SQLite long columns and copied one-for-one by ThreadInfoDao.
	 */
	private long start, end, finished;

	public ThreadInfo() {
		super();
	}
	
	/**
	 * Leaves start and end at their default of 0.
	 */
	public ThreadInfo(int id, String tag, String uri, long finished) {
		super();
		this.id = id;
		this.tag = tag;
		this.uri = uri;
		this.finished = finished;
	}
	
	public ThreadInfo(int id, String tag, String uri, long start, long end, long finished) {
		super();
		this.id = id;
		this.tag = tag;
		this.uri = uri;
		this.start = start;
		this.end = end;
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setStart(long start) {
		this.start = start;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setEnd(long end) {
		this.end = end;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getUri() {
		return uri;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getFinished() {
		return finished;
	}
	
	/**
	 * Builds a one-line text of all six fields, quoting tag and uri; a null tag prints as 'null'.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("ThreadInfo{");
		sb.append("id=").append(id);
		sb.append(", tag=").append("'").append(tag).append("'");
		sb.append(", uri=").append("'").append(uri).append("'");
		sb.append(", start=").append(start);
		sb.append(", end=").append(end);
		sb.append(", finished=").append(finished);
		sb.append("}");
		return sb.toString();
	}
}
