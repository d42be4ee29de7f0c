/*
 * Single shared holder, created on the first get(), that keeps a read-file command, a file name
 * and a file model, so values set by one caller are seen by any later caller of get().
 */
package com.selsatra.editor.model;

import com.selsatra.editor.network.CommandReadFile;

public class FileDataHolder {
	
	private static FileDataHolder _fileDataHolder;
	
	private CommandReadFile commandReadFile;
	private String filename;
	private FileModel fileModel;
	
	private FileDataHolder() {
		
	}
	
	public static FileDataHolder get() {
		if(_fileDataHolder == null) {
			_fileDataHolder = new FileDataHolder();
		}
		return _fileDataHolder;
	}

	public CommandReadFile getCommandReadFile() {
		return commandReadFile;
	}

	public void setCommandReadFile(CommandReadFile commandReadFile) {
		this.commandReadFile = commandReadFile;
	}

	/**
	 * Drops the command and sets the name to "" rather than null; the file model is kept.
	 */
	public void clean() {
		this.commandReadFile = null;
		this.filename = "";
	}
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public FileModel getFileModel() {
		return fileModel;
	}

	public void setFileModel(FileModel fileModel) {
		this.fileModel = fileModel;
	}
}
