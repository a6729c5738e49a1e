; formatname: Shelf label 2x1
; formatsize: 2x1
; field: sku
; title: SKU
; keypad: numeric
; field: desc
; title: Description
; field: price
; title: Price
; pattern: ^\d+(\.\d\d)?$
; keypad: decimal
; hint: 0.00
^XA
^CF0,28
^FO20,20^FD{desc}^FS
^CF0,60
^FO20,70^FD${price}^FS
^BY2^FO20,140^BCN,60,Y,N,N^FD{sku}^FS
^XZ
