-- Part of the stand-in for the company's SQL Server (stubs/server): seed data, loaded after schema.sql.
-- Dates are computed from today at load time, so orders and dispatches fall inside the reports'
-- default last-seven-days window. Every logged-in user gets brokid_key 1 (the app stores the
-- 'active' column there), so login/brokerid/Agent/brok 1 is the logged-in user's own data.

-- Logins: password '1234' (UserLoginTask compares with it); 9000000000 is the test account (OTP 123456)
INSERT INTO WEB_LOGINAPP (login, password, active, companyname, personname, address, city, pin, gst, pdealername, email, categories, rights, status, version) VALUES
('9000000000', '1234', 1, 'Shree Fabrics', 'Test Party', '12 Ring Road', 'Surat', '395002', '24AAAAA0000A1Z5', 'Ramesh Agencies', 'party@example.com', 'party', '1,5', 'active', 1),
('9000000001', '1234', 1, 'Ramesh Agencies', 'Ramesh Agent', '4 Market Lane', 'Surat', '395003', '24BBBBB0000B1Z5', '', 'agent@example.com', 'agent', '1,2,3,4,5', 'active', 1),
('9000000002', '1234', 1, 'Northwind Textiles Ltd', 'Anita Admin', '1 Mill Compound', 'Surat', '395001', '24CCCCC0000C1Z5', '', 'admin@example.com', 'admin', '1,2,3,4,5', 'active', 1),
('9000000003', '1234', 1, 'Northwind Textiles Ltd', 'Omkar Owner', '1 Mill Compound', 'Surat', '395001', '24CCCCC0000C1Z5', '', 'owner@example.com', 'owner', '1,2,3,4,5', 'active', 1),
('9000000004', '1234', 0, 'Patel Cloth Stores', 'Pending Party', '9 Station Road', 'Surat', '395004', '24DDDDD0000D1Z5', 'Mehta Brokers', 'pending@example.com', 'party', '1,5', 'active', 1),
('9000000005', '1234', 1, 'Laxmi Textiles', 'Old Version Party', '7 Kapad Bazar', 'Mumbai', '400002', '27EEEEE0000E1Z5', 'Ramesh Agencies', 'old@example.com', 'party', '1,5', 'active', 2),
('9000000006', '1234', 1, 'Navkar Sarees', 'Blocked Party', '3 Relief Road', 'Ahmedabad', '380001', '24FFFFF0000F1Z5', 'Mehta Brokers', 'blocked@example.com', 'party', '1,5', 'blocked', 1),
('9000000007', '1234', 1, 'Navkar Sarees', 'No Rights Party', '3 Relief Road', 'Ahmedabad', '380001', '24FFFFF0000F1Z5', 'Mehta Brokers', 'norights@example.com', 'party', '', 'active', 1);
INSERT INTO web_sabusers VALUES (1, 1);

INSERT INTO ecatalogue VALUES
('Summer Collection', 'http://127.0.0.1:18080/catalogue/summer.pdf'),
('Wedding Sarees', 'http://127.0.0.1:18080/catalogue/wedding.pdf'),
('Suitings', 'http://127.0.0.1:18080/catalogue/suitings.pdf');

-- Groups: an ordered quantity up to mtr goes as Pcs, above it as Finish (StockEntry)
INSERT INTO asab3 VALUES (1, 'SAREES', 50), (2, 'DRESS MATERIAL', 0);
-- Qualities and designs; discontinued = '1': quality CREPE OLD, design CS-103 OLD
INSERT INTO asab15 VALUES
(1, 'COTTON SILK', 1, 250.00, '0'),
(2, 'GEORGETTE', 2, 180.50, '0'),
(3, 'CREPE OLD', 2, 120.00, '1');
INSERT INTO asab5 VALUES
(101, 'CS-101', 1, '0', '1', 'COTTON SILK', 'CS-101', 250.00, 40),
(102, 'CS-102', 1, '0', '1', 'COTTON SILK', 'CS-102', 260.00, 0),
(103, 'CS-103 OLD', 1, '1', '0', 'COTTON SILK', 'CS-103', 240.00, 0),
(201, 'GG-201', 2, '0', '2', 'GEORGETTE', 'GG-201', 180.50, 25),
(202, 'GG-202', 2, '0', '2', 'GEORGETTE', 'GG-202', 190.00, 0),
(301, 'CR-301', 3, '0', '0', 'CREPE OLD', 'CR-301', 120.00, 0);
-- Stock: CS-101 has 155.50 in two lots (100 fits, 200 is above stock), GG-202 has none
INSERT INTO stock_lot VALUES
(101, 1, '101', 120.00, 'READY'),
(101, 2, '101', 35.50, 'READY'),
(102, 1, '102', 500.00, 'READY'),
(103, 1, '103', 60.00, 'READY'),
(201, 1, '201', 300.00, 'READY'),
(201, 3, '201', 80.00, 'IN DYEING'),
(301, 1, '301', 40.00, 'READY');

-- Parties (party 4 has no orders); login 1 = the logged-in user: exactly one party, so party users get it filled in
INSERT INTO web_party1 VALUES
(1, 'SHREE FABRICS', 1, 'RAMESH AGENCIES', 1, 'VRL LOGISTICS', 1, 'SURAT'),
(2, 'LAXMI TEXTILES', 1, 'RAMESH AGENCIES', 2, 'GATI', 2, 'MUMBAI'),
(3, 'NAVKAR SAREES', 2, 'MEHTA BROKERS', 1, 'VRL LOGISTICS', 3, 'AHMEDABAD'),
(4, 'PATEL CLOTH STORES', 2, 'MEHTA BROKERS', 2, 'GATI', 1, 'SURAT');
INSERT INTO loginparty VALUES (1, 1);
INSERT INTO web_trsp VALUES (1, 'VRL LOGISTICS'), (2, 'GATI'), (3, 'SAFEXPRESS');
INSERT INTO web_hast VALUES
(1, 'SURESH HASTE', '1', 1, 'VRL LOGISTICS', 1),
(2, 'MAHESH HASTE', '1', 2, 'GATI', 1),
(3, 'DINESH HASTE', '2', 2, 'GATI', 2);
INSERT INTO web_city VALUES (1, 'SURAT'), (2, 'MUMBAI'), (3, 'AHMEDABAD');

-- Orders
INSERT INTO web_STATUS_SO VALUES ('ALL', 'All'), ('PEN', 'Pending'), ('CLS', 'Closed');
INSERT INTO so VALUES
('SO-1001', FORMATDATETIME(DATEADD(DAY, -2, CURRENT_DATE), 'yyyyMMdd'), 1, 1, 101, 'MTR', 100, 40, 'PEN', 'Y'),
('SO-1001', FORMATDATETIME(DATEADD(DAY, -2, CURRENT_DATE), 'yyyyMMdd'), 1, 2, 201, 'MTR', 50, 50, 'CLS', 'Y'),
('SO-1002', FORMATDATETIME(DATEADD(DAY, -5, CURRENT_DATE), 'yyyyMMdd'), 1, 1, 102, 'MTR', 80, 0, 'PEN', 'N'),
('SO-1003', FORMATDATETIME(DATEADD(DAY, -1, CURRENT_DATE), 'yyyyMMdd'), 2, 2, 201, 'MTR', 60, 20, 'PEN', 'Y'),
('SO-1003', FORMATDATETIME(DATEADD(DAY, -1, CURRENT_DATE), 'yyyyMMdd'), 2, 1, 101, 'MTR', 25, 0, 'PEN', 'N'),
('SO-1004', FORMATDATETIME(DATEADD(DAY, -3, CURRENT_DATE), 'yyyyMMdd'), 3, 1, 101, 'MTR', 30, 30, 'CLS', 'Y'),
('SO-0990', FORMATDATETIME(DATEADD(DAY, -40, CURRENT_DATE), 'yyyyMMdd'), 1, 1, 102, 'MTR', 70, 10, 'PEN', 'Y');

-- Dispatches (dated at midnight, so the "to" date of today includes them)
INSERT INTO dsp VALUES
('CH-501', DATEADD(DAY, -1, CURRENT_DATE), 'SO-1001', 1, 1, 101, 4, 40.00, 'VRL LOGISTICS', 'LR-7781', DATEADD(DAY, -1, CURRENT_DATE), 'INV-3301'),
('CH-502', DATEADD(DAY, -2, CURRENT_DATE), 'SO-1001', 1, 2, 201, 5, 50.00, 'VRL LOGISTICS', 'LR-7782', DATEADD(DAY, -2, CURRENT_DATE), 'INV-3302'),
('CH-503', DATEADD(DAY, -3, CURRENT_DATE), 'SO-1003', 2, 2, 201, 2, 20.00, 'GATI', 'LR-9120', DATEADD(DAY, -3, CURRENT_DATE), 'INV-3303'),
('CH-504', DATEADD(DAY, -4, CURRENT_DATE), 'SO-1004', 3, 1, 101, 3, 30.00, 'VRL LOGISTICS', 'LR-7790', DATEADD(DAY, -3, CURRENT_DATE), 'INV-3304'),
('CH-480', DATEADD(DAY, -35, CURRENT_DATE), 'SO-0990', 1, 1, 102, 1, 10.00, 'GATI', 'LR-9001', DATEADD(DAY, -35, CURRENT_DATE), 'INV-3250');

-- Outstanding invoices (party 4 has none)
INSERT INTO web_outs VALUES
(1, 'INV-3250', DATEADD(DAY, -35, CURRENT_DATE), 2500.00, 1000.00, 1500.00, 0.00, 35),
(1, 'INV-3301', DATEADD(DAY, -1, CURRENT_DATE), 10000.00, 0.00, 10000.00, 500.00, 1),
(1, 'INV-3302', DATEADD(DAY, -2, CURRENT_DATE), 9025.00, 2000.00, 7025.00, 0.00, 2),
(2, 'INV-3303', DATEADD(DAY, -3, CURRENT_DATE), 3610.00, 0.00, 3610.00, 0.00, 3),
(2, 'INV-3198', DATEADD(DAY, -62, CURRENT_DATE), 15400.00, 5400.00, 10000.00, 1200.00, 62),
(3, 'INV-3304', DATEADD(DAY, -3, CURRENT_DATE), 7500.00, 7500.00, 0.00, 0.00, 3);
