/*
 * A result workbook type that adds no methods to ResultWorkBook.
 */
package com.fr.main.workbook;

public interface WriteWorkBook extends ResultWorkBook {
}
