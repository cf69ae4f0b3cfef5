-- The database behind examples/crystal/sales.rpt (ODBC data source "sales").
CREATE TABLE ORDERS(ID INT PRIMARY KEY, REGION VARCHAR(20), PRODUCT VARCHAR(20), AMOUNT DOUBLE, CUSTID INT);
CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(40));
CREATE TABLE REGIONS(REGION VARCHAR(20) PRIMARY KEY, MANAGER VARCHAR(40));
INSERT INTO CUSTOMERS VALUES(1, 'Acme'), (2, 'Globex'), (3, 'Initech');
INSERT INTO REGIONS VALUES('North', 'Ann Berg'), ('South', 'Carl Diaz');
INSERT INTO ORDERS VALUES(1, 'North', 'Bolts', 120, 1), (2, 'North', 'Nuts', 80, 2),
   (3, 'North', 'Bolts', 50, 3), (4, 'South', 'Nuts', 200, 1), (5, 'South', 'Gears', 75, 2);
