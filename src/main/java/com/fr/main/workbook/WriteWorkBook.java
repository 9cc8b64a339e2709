package com.fr.main.workbook;

public interface WriteWorkBook extends com.fr.main.workbook.ResultWorkBook {
}
