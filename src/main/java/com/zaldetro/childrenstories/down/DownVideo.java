package com.zaldetro.childrenstories.down;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A download record. The id is the story id; finish becomes 1 once the file is complete, and
 * path then holds the local file.
 */
@DatabaseTable(tableName = "downvideo")
public class DownVideo {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String filename;

	@DatabaseField
	private String title;

	@DatabaseField
	private String size;

	@DatabaseField(defaultValue = "0")
	private int finish;

	@DatabaseField
	private String path;

	public DownVideo() {
		// needed by ORMLite
	}

	public DownVideo(int id, String filename, String title, String size) {
		this.id = id;
		this.filename = filename;
		this.title = title;
		this.size = size;
		this.finish = 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
