<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="8.0">
  <TableDataMap>
    <TableData name="sales" class="com.fr.data.impl.EmbeddedTableData">
      <ColumnNames>
        <C name="Region"/>
        <C name="Sales"/>
      </ColumnNames>
      <Row>
        <V t="java.lang.String">North</V>
        <V t="java.lang.Integer">42</V>
      </Row>
      <Row>
        <V t="java.lang.String">South</V>
        <V t="java.lang.Integer">40</V>
      </Row>
      <Row>
        <V t="java.lang.String">West</V>
        <V t="java.lang.Integer">50</V>
      </Row>
    </TableData>
  </TableDataMap>
  <ElementCaseEditor>
    <WidgetName name="total"/>
    <FormElementCase>
      <CellElementList>
        <C c="0" r="0">
          <O t="S">Total</O>
        </C>
        <C c="1" r="0">
          <O t="Formula">=SUM(regions@B1)</O>
        </C>
      </CellElementList>
    </FormElementCase>
  </ElementCaseEditor>
  <ElementCaseEditor>
    <WidgetName name="regions"/>
    <FormElementCase>
      <CellElementList>
        <C c="0" r="0">
          <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn" dsName="sales" columnName="Region"/>
          <Expand dir="0"/>
        </C>
        <C c="1" r="0">
          <O t="XMLable" class="com.fr.report.cell.cellattr.core.group.DSColumn" dsName="sales" columnName="Sales"/>
        </C>
      </CellElementList>
    </FormElementCase>
  </ElementCaseEditor>
</Form>
