INSERT INTO product (name, price) VALUES ('tea', 3.50);
INSERT INTO product (name, price) VALUES ('coffee', 4.20);
