/*
 * Names three file operations as distinct enum constants: SAVE, LOAD, FOLDER.
 */
package net.soldavia.tools.filedialog;

public enum FileOperation
{
    SAVE,
    LOAD,
    FOLDER;
}
